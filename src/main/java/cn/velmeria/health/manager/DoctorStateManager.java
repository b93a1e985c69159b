/*
 * Turns a server notice about an inquiry into app messages. getHcpJsonData maps the JSON into
 * HcpReturnData, parses its notice text as a second JSON object and sends a Bundle through
 * MessageSender. The two patient-side notice types send message 27 with the doctor id, patient id
 * and order. Every other type sends messages 23 and 28 with the doctor id and inquiry id.
 */
package cn.velmeria.health.manager;

import android.os.Bundle;

import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorStateManager {

	public static final int HCP_RETURN_TYPE_PATIENT_LEAVE_TASK = 2002; // 病人离组
	public static final int HCP_RETURN_TYPE_PATIENT__CLOSE_INQUIRY = 2003;//病人结束会诊
	public static final int HCP_RETURN_TYPE_DOCTOR_START_INQUIRY = 2004;//医生准备会诊
	public static final int HCP_RETURN_TYPE_DOCTOR_CLOSE_INQUIRY = 2005;//医生关闭会诊
	public static final int HCP_RETURN_TYPE_DOCTOR_LEAVE_VIDEO = 2006;//医生离开该页面
	public static final int HCP_RETURN_TYPE_DOCTOR_OFF_LINE = 2007; // 医生下线

	private final String tag = DoctorStateManager.class.getSimpleName();
	public static DoctorStateManager mManager;

	public static DoctorStateManager getInstances() {
		if (mManager == null) {
			synchronized (DoctorStateManager.class) {
				if (mManager == null) {
					mManager = new DoctorStateManager();
				}
			}
		}
		return mManager;
	}

	public void getHcpJsonData(int ret, final JSONObject jObj) {
		// A non-zero ret or a null object is ignored, and nothing is sent.
		if (ret == 0 && jObj != null) {
			try {
				HcpReturnData hcpReturn = JsonHelper.toObject(jObj, HcpReturnData.class);
				if (hcpReturn != null) {
					// Notice text that is not valid JSON throws JSONException, which is only
					// printed, so no message is sent.
					JSONObject jHcpNoticeMsg = new JSONObject(hcpReturn.getNoticeMessage());
					Bundle bundle;
					int patientId,doctorId,order;
					String inquiryId;
					// 2002 and 2003 share the first branch; 2004 to 2007 and any unknown type fall
					// into default.
					switch (hcpReturn.getNoticeType()) {
					case HCP_RETURN_TYPE_PATIENT_LEAVE_TASK:
					case HCP_RETURN_TYPE_PATIENT__CLOSE_INQUIRY:
						// Missing ids and order default to 0; below, a missing inquiry_id becomes
						// the empty string.
						doctorId = jHcpNoticeMsg.optInt("doc_id",0);
						patientId = jHcpNoticeMsg.optInt("user_id",0);
						order = jHcpNoticeMsg.optInt("order",0);
						bundle = new Bundle();
						bundle.putInt("notice_type",hcpReturn.getNoticeType());
						bundle.putInt("doc_id",doctorId);
						bundle.putInt("user_id",patientId);
						bundle.putInt("order",order);
						MessageSender.sendMessage(27,bundle); //病人离开
						break;
					default:
						doctorId = jHcpNoticeMsg.optInt("doc_id", 0);
						inquiryId = jHcpNoticeMsg.optString("inquiry_id");
						bundle = new Bundle();
						bundle.putInt("notice_type", hcpReturn.getNoticeType());
						bundle.putInt("doc_id", doctorId);
						bundle.putString("inquiry_id", inquiryId);
						MessageSender.sendMessage(23, bundle);
						// The same Bundle object is sent under both 23 and 28.
						MessageSender.sendMessage(28,bundle);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static class HcpReturnData {
		/**
		 * JsonHelper fills these fields from the server's underscore-prefixed keys.
		 */
		@JsonField(value = "_noticeMsg")
		private String noticeMessage;

		@JsonField(value = "_noticeType")
		private int noticeType;

		public String getNoticeMessage() {
			return noticeMessage;
		}

		public void setNoticeMessage(String noticeMessage) {
			this.noticeMessage = noticeMessage;
		}

		public int getNoticeType() {
			return noticeType;
		}

		public void setNoticeType(int noticeType) {
			this.noticeType = noticeType;
		}

	}
}
