/*
 * Checks for a newer app version, prompts the user, downloads the APK with resume support,
 * verifies it against an MD5 from a matching XML file and opens the package installer. Version
 * codes are integers that shiftVersion renders as dotted strings, and those strings also name the
 * remote .apk and .xml files under HConfig.UP_VERSION_XML_URL. All state is static. The progress
 * dialog, the open streams, the downloading flag and the byte and percent counters are shared
 * between startDialog, the read loop in getRemoteFile and stopUpdate. startVersion and init submit
 * the check to HttpThreadPool. openNewVersionPrompt shows the offer, and startDialog shows
 * progress and then starts a DownloadThread.
 */
package cn.velmeria.health.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.img.HttpThreadPool;
import cn.velmeria.health.preference.VersionInfoPreferences;
import cn.velmeria.health.util.IRequestCallback;
import cn.velmeria.health.util.common.MD5Utils;
import cn.velmeria.health.util.log.Loger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {

	private final static String logTag = VersionManager.class.getSimpleName();

	private static volatile VersionManager instance;

	/**
	 * startDialog creates this dialog, and getRemoteFile cancels it when the local file is already
	 * complete.
	 */
	static ProgressDialog progressDialog;

	/**
	 * Kept static so that the finally block in getRemoteFile can close whichever stream was opened
	 * and reset it to null.
	 */
	static InputStream inputStream;
	/** 文件输出流 */
	static FileOutputStream outputStream;
	/** 客户端当前版本 */
	private static final int CLIENT_VERSION_CODE = 3001;
	/** 已下载大小 */
	private static long downloadedSize = 0;
	/** 下载状态 */
	static boolean downloading = false;
	/** 下载进度 */
	static int downloadProgress = 0;

	/**
	 * Only one update prompt is kept; building a new one dismisses the previous one first.
	 */
	private static AlertDialog updateDialog;

	static Handler mainHandler = new Handler(Looper.getMainLooper());

	private VersionManager() {
	}

	/**
	 * 从登录用户信息获取最新版本
	 */
	static int getLatestVersion() {
		// Reads the version code stored with the logged-in user's info; getNewVersion treats 0 as
		// no newer version known.
		return PesLoginManager.getInstance().getPesUserInfo().getLatestClientVersion();
	}

	public static int getNewVersion() {

		// When the stored code is 0, falls back to the built-in code, so the result is 3001.
		if (getLatestVersion() == 0) {
			return getClientVersion();
		}
		return getLatestVersion();
	}

	public static int getClientVersion() {
		return CLIENT_VERSION_CODE;
	}

	/*
	 * 检查软件版本是否需要更新
	 */
	public static void startVersion(final Context context, IonCancleClick ioncancleclick) {
		// The check runs on the thread pool; VersionStartCallback holds the context and cancel
		// listener for when the check completes.
		init(new VersionStartCallback(context, ioncancleclick));

	}

	/**
	 * 初始化
	 */
	public static void init(IRequestCallback<Void> callback) {
		HttpThreadPool.submit(new VersionInitTask(callback));
	}

	/**
	 * 提示版本更新
	 */
	@SuppressLint("NewApi")
	public static void openNewVersionPrompt(Context context, IonCancleClick ioncancleclick) {
		// The MemoryDataManager flag stops a second prompt from stacking on one that is already
		// showing. It is set before the dialog is built, so a repeat call returns early.
		if (context == null || MemoryDataManager.isShowingUpdateDialog()) {
			return;
		}
		MemoryDataManager.setShowingUpdateDialog(true);
		String feature = VersionInfoPreferences.getFeature();
		long size = VersionInfoPreferences.getSize();
		AlertDialog.Builder builder;
		// The themed two-argument constructor is used only above Honeycomb; older API levels get
		// the default builder.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context, R.style.update_dialog_style);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle(context.getResources().getString(R.string.update));
		builder.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_version_update, null);
		TextView versionNum = (TextView) view.findViewById(R.id.versionNum);
		// Shows the latest code in dotted form: for example, 102015 becomes 1.2.15.
		versionNum.setText(context.getResources().getString(R.string.newversion) + shiftVersion("", getLatestVersion()));
		TextView versionSpace = (TextView) view.findViewById(R.id.versionSpace);
		// Converts bytes to megabytes with two decimals: 5242880 / 1024 / 1024 prints 5.00MB.
		versionSpace.setText(context.getResources().getString(R.string.packagesize)
				+ String.format("%.2f", size / (float) 1024 / 1024) + "MB");
		TextView updateFunction = (TextView) view.findViewById(R.id.updateFunction);
		updateFunction.setText(feature);
		builder.setView(view);
		builder.setPositiveButton(context.getResources().getString(R.string.downloadandinstall),
				new DownloadInstallClickListener(context, size, ioncancleclick));
		builder.setNegativeButton(context.getResources().getString(R.string.updatenexttime),
				new UpdateLaterClickListener(ioncancleclick));
		// If the dialog cannot be shown, the flag is cleared so that a later call can try again.
		try {
			if (updateDialog != null) {
				updateDialog.dismiss();
			}
			updateDialog = builder.create();
			updateDialog.setOnKeyListener(new DialogKeyListener());
			updateDialog.show();
		} catch (Exception e) {
			updateDialog = null;
			MemoryDataManager.setShowingUpdateDialog(false);
			e.printStackTrace();
		}
	}

	/**
	 * 启动提示框
	 */
	public static void startDialog(Context context, IonCancleClick ioncancleclick) {
		// Same API-level split as in the update prompt.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(context, R.style.update_dialog_style);
		} else {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(context.getResources().getString(R.string.ondownload));
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setIndeterminate(false);
		// The second call replaces the first, so the bar opens at the stored downloadProgress and
		// a reopened dialog continues from the last percentage.
		progressDialog.setProgress(100);
		progressDialog.setProgress(downloadProgress);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.canceldownload), new CancelDownloadClickListener(
						ioncancleclick));
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getResources().getString(R.string.runbackground), new RunInBackgroundClickListener());
		progressDialog.show();
		new DownloadThread().start();
	}

	/**
	 * 下载文件
	 */
	public static void getRemoteFile(Context context) {
		// downloading is set before any I/O; stopUpdate clears it, and the read loop stops after
		// writing its current chunk.
		try {
			downloading = true;
			File sdCrad = new File(context.getExternalFilesDir(null) + "/health/download/");
			// A plain file at the download path is removed so that mkdirs can create the
			// directory.
			if (!sdCrad.isDirectory()) {
				sdCrad.delete();
			}
			if (!sdCrad.exists()) {
				sdCrad.mkdirs();
			}
			// The remote size is -2 when the size request fails or the reply has no length header.
			long sizeTemp = getFileSize(); // 远程文件的大小
			// 文件名称
			String apkName = shiftVersion("health_Android_", getLatestVersion()) + ".apk";
			File file = new File(sdCrad.getAbsolutePath(), apkName);
			boolean isDownload = true;
			// An existing file counts as a partial download, and its available() byte count
			// becomes the resume offset. If that count already equals the remote size, the
			// progress dialog is cancelled and no request is made.
			if (file.exists()) {
				FileInputStream fileInputStream = new FileInputStream(file);
				// 本地文件的大小
				downloadedSize = fileInputStream.available();
				fileInputStream.close();
				// 本地文件大小和服务器文件大小一样，不下载了
				if (sizeTemp == downloadedSize) {
					progressDialog.cancel();
					isDownload = false;
					downloading = false;
				}
			} else {
				// A new file restarts both counters from zero.
				downloadedSize = 0;
				downloadProgress = 0;
				file.createNewFile();
			}

			// 本地文件大小和服务器文件大小不一样，接着下载
			if (isDownload) {
				String path = HConfig.UP_VERSION_XML_URL + shiftVersion("health_Android_", getLatestVersion()) + ".apk";
				URL url = new URL(path);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("User-Agent", "NetFox");
				// 接着下载
				connection.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
				inputStream = connection.getInputStream();
				// 追加方式写文件
				outputStream = new FileOutputStream(file, true);
				byte[] buffer = new byte[256];
				int len = -1;
				while ((len = inputStream.read(buffer)) > 0) {
					downloadedSize += len;
					// Percentage of the whole file, not of this request: with 1000256 of 3000000
					// bytes it is (1000256 / 3000000) * 100 = 33.34, truncated to 33.
					downloadProgress = (int) (((double) downloadedSize / sizeTemp) * 100);
					outputStream.write(buffer, 0, len);
					if (!downloading) {
						break;
					}
				}
				downloading = false;
				outputStream.flush();
			}
			// More bytes than the remote size means the local file cannot match, so it is deleted
			// and the counters are reset.
			if (downloadedSize > sizeTemp) {
				file.delete();
				downloadProgress = 0;
				downloadedSize = 0;
			} else if (downloadedSize == sizeTemp) {
				downloadedSize = 0;
				// MD5码
				String md5Code = MD5Utils.MD5(file);
				// getUpdateInfo returns an empty list when the XML request does not answer 200, so
				// the size check fails and the file stays in place. A two-item reply whose MD5
				// differs from the file's deletes the file instead.
				List<String> updateInfo = getUpdateInfo();
				if (updateInfo.size() == 2) {
					if (updateInfo.get(1).equals(md5Code)) {
						installApk(context, file);
					} else {
						file.delete();
						downloadProgress = 0;
						downloadedSize = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Streams are closed and nulled whatever happened, and downloading is cleared even if
			// closing throws.
			try {
				if (outputStream != null) {
					outputStream.close();
				}

				outputStream = null;
				if (inputStream != null) {
					inputStream.close();
				}
				inputStream = null;
			} catch (Exception e) {
			}
			downloading = false;
		}
	}

	/**
	 * 获得远程文件的大小
	 */
	public static long getFileSize() {
		// -2 is returned for a reply of 400 or higher, for a thrown error, or for a reply without
		// a recognised length header.
		long length = -2;
		HttpURLConnection connection = null;
		try {
			String path = HConfig.UP_VERSION_XML_URL + shiftVersion("health_Android_", getLatestVersion()) + ".apk";
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "NetFox");
			int responseCode = connection.getResponseCode();
			if (responseCode >= 400) {
				return length;
			}
			// Header keys are scanned from index 1 until getHeaderFieldKey returns null; only the
			// exact spellings Content-Length and content-length are matched.
			for (int i = 1;; i++) {
				String header = connection.getHeaderFieldKey(i);
				if (header != null) {
					if ("Content-Length".equals(header)) {
						length = Long.parseLong(connection.getHeaderField(header));
						break;
					} else if ("content-length".equals(header)) {
						length = Long.parseLong(connection.getHeaderField(header));
						break;
					}
				} else
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return length;
	}

	/**
	 * 更新信息
	 */
	public static List<String> getUpdateInfo() {
		List<String> updateInfo = new ArrayList<String>();
		// The metadata file has the APK's name with an .xml extension, for example
		// health_Android_1.2.15.xml.
		String path = HConfig.UP_VERSION_XML_URL + shiftVersion("health_Android_", getLatestVersion()) + ".xml";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			int resultCode = connection.getResponseCode();
			// Any status other than 200 leaves the list empty.
			if (resultCode == HttpURLConnection.HTTP_OK) {
				InputStream responseStream = connection.getInputStream();
				try {
					updateInfo = parserXml(responseStream);
				} finally {
					responseStream.close();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return updateInfo;
	}

	/**
	 * 解析XML文件
	 */
	public static List<String> parserXml(InputStream inputStream) {
		// Collects the text of the feature and md5 elements. The loop ends early once one of them
		// is read while the other is already non-empty; otherwise it runs to the end of the
		// document. The result always has two entries, feature then md5, and a tag that is not
		// found, including after a parse error, leaves an empty string.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String update = "";
		String mD5Code = "";
		try {
			xmlPullParser.setInput(inputStream, "utf-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xmlPullParser.getName();
					if ("feature".equals(tagName)) {
						update = xmlPullParser.nextText();
						if (!"".equals(mD5Code)) {
							break;
						}
					}
					if ("md5".equals(tagName)) {
						mD5Code = xmlPullParser.nextText();
						if (!"".equals(update)) {
							break;
						}
					}
				}
				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<String> updateInfo = new ArrayList<String>();
		updateInfo.add(update);
		updateInfo.add(mD5Code);
		return updateInfo;
	}

	/**
	 * 将Android版本号转换成正常能看的版本号
	 */
	public static String shiftVersion(String prefix, int clientVersionCode) {
		String version;
		// Decodes the code by decimal position. 102015 gives patch 15, minor 2 and major 1, so
		// 1.2.15. The built-in 3001 gives patch 1, minor 3 and major 0, so 0.3.01. Patches 0 to 9
		// get a leading zero, and larger ones print as they are.
		int patch = clientVersionCode % 1000;
		int minor = clientVersionCode / 1000 % 100;
		int major = clientVersionCode / 100000;
		if (patch > 9) {
			version = prefix + major + "." + minor + "." + patch;
		} else {
			version = prefix + major + "." + minor + ".0"
					+ patch;
		}
		return version;
	}

	/**
	 * 获得当前版本
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			// Returns the empty string if the package lookup fails.
			version = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int shiftVersionStr2i(String version) {
		int versionCode = 0;
		int shouweiVersion = 0;
		int shiweiVersion = 0;
		int baiweiVersion = 0;
		// Reverses shiftVersion: the first single digit is the major part, the next run of digits
		// is the minor part and the third run is the patch. Tracing 1.2.15 gives 100000 + 2000 +
		// 15 = 102015, and 0.3.01 gives 3001. A part with no match adds 0, so 1.2 gives 102000.
		// The major part is read as one digit, so 10.2.3 gives 102003.
		Pattern pShouwei = Pattern.compile(".*?(\\d)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher mShouwei = null;
		if (pShouwei != null) {
			mShouwei = pShouwei.matcher(version);
		}
		if (mShouwei.find()) {
			String shouwei = mShouwei.group(1);
			shouweiVersion = Integer.parseInt(shouwei) * 100000;
		}

		Pattern pShiwei = Pattern.compile(".*?\\d+.*?(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher mShiwei = pShiwei.matcher(version);
		if (mShiwei.find()) {
			String shiwei = mShiwei.group(1);
			shiweiVersion = Integer.parseInt(shiwei) * 1000;
		}
		Pattern pBaiwei = Pattern.compile(".*?\\d+.*?\\d+.*?(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher mBaiwei = pBaiwei.matcher(version);
		if (mBaiwei.find()) {
			String baiwei = mBaiwei.group(1);
			baiweiVersion = Integer.parseInt(baiwei);
		}
		mBaiwei.reset();
		versionCode = shouweiVersion + shiweiVersion + baiweiVersion;
		return versionCode;
	}

	public static void stopUpdate() {
		// Only clears the flag; the read loop in getRemoteFile sees it after its current chunk and
		// stops.
		downloading = false;
	}

	private static void installApk(Context context, File file) {
		Loger.log(logTag, "openNewVersionPrompt openFileopenFileopenFileopenFile");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK allows the installer activity to start from a context that is not
		// an Activity; the file URI is sent with the APK MIME type.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public VersionManager getInstance() {
		if (instance == null) {
			synchronized (VersionManager.class) {
				if (instance == null) {
					instance = new VersionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Cancel listener that the prompt and the progress dialog pass to their button handlers.
	 */
	public interface IonCancleClick {
		public void onCancleClick();
	}
}
