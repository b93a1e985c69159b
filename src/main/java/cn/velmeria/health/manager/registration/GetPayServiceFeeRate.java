/*
 * Fetches the service fee rates of the pay channels and the mall integral rate, and returns them
 * as a ServiceFeeRate. onDumpData reads info with defaults for each key. ServiceFeeRate is
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must read and write the four fields in the same order.
 */
package cn.velmeria.health.manager.registration;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the service fee rates of the pay channels (percentages as strings, "0" for
 * none) and the money one integral point is worth in the mall. The rates sit at info.
 */
public class GetPayServiceFeeRate extends BaseHwpRequester<GetPayServiceFeeRate.ServiceFeeRate> {

    public GetPayServiceFeeRate(OnResultListener<ServiceFeeRate> listener) {
        super(listener);
    }

    @Override
    public String getUrlSuffix() {
        return "pay/fee_rate";
    }

    @Override
    public ServiceFeeRate onDumpData(JSONObject json) throws JSONException {
        // info is required. A missing info throws JSONException, while each key missing inside it
        // falls back to a default below.
        JSONObject info = json.getJSONObject("info");
        ServiceFeeRate rate = new ServiceFeeRate();
        // The fallback "0" matches the field initialisers, so a rate that is absent here reads the
        // same as one on an object that was never filled.
        rate.wxPay = info.optString("wx_pay", "0");
        rate.aliPay = info.optString("ali_pay", "0");
        rate.unionPay = info.optString("union_pay", "0");
        // optDouble gives 0 when the key is missing or not a number. With a rate of 0.01, for
        // example, 500 points would be worth 5 yuan.
        rate.mallIntegralRate = info.optDouble("mall_integral_rate", 0);
        return rate;
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }

    /**
     * Holds the three channel rates as strings and the integral rate as a double. Fields are set
     * only by onDumpData, which can reach the private fields as the enclosing class, or by the
     * Parcel constructor, so callers see read-only getters.
     */
    public static class ServiceFeeRate implements Parcelable {
        private String wxPay = "0";
        private String aliPay = "0";
        private String unionPay = "0";
        private double mallIntegralRate;

        public ServiceFeeRate() {
        }

        /**
         * The fields are read in the order that writeToParcel writes them: the three strings, then
         * the double. Changing one side without the other would shift every value after the
         * change.
         */
        protected ServiceFeeRate(Parcel in) {
            wxPay = in.readString();
            aliPay = in.readString();
            unionPay = in.readString();
            mallIntegralRate = in.readDouble();
        }

        /** WeChat Pay's fee rate in percent. */
        public String getWxPay() {
            return wxPay;
        }

        /** Alipay's fee rate in percent. */
        public String getAliPay() {
            return aliPay;
        }

        /** UnionPay's fee rate in percent. */
        public String getUnionPay() {
            return unionPay;
        }

        /** Money (yuan) one integral point is worth. */
        public double getMallIntegralRate() {
            return mallIntegralRate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(wxPay);
            dest.writeString(aliPay);
            dest.writeString(unionPay);
            dest.writeDouble(mallIntegralRate);
        }

        /**
         * Android uses CREATOR to rebuild a ServiceFeeRate from a Parcel through the protected
         * constructor, and to allocate typed arrays.
         */
        public static final Creator<ServiceFeeRate> CREATOR = new Creator<ServiceFeeRate>() {
            @Override
            public ServiceFeeRate createFromParcel(Parcel in) {
                return new ServiceFeeRate(in);
            }

            @Override
            public ServiceFeeRate[] newArray(int size) {
                return new ServiceFeeRate[size];
            }
        };
    }
}
