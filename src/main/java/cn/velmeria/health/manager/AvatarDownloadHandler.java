/*
 * ImgLoader uses this to fetch a doctor avatar. The URL, file name and root directory are fixed
 * when the handler is built, and handlerDownload returns whatever
 * HWPDoctorManager.downloadDoctorAvatar reports.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.hwp.manager.HWPDoctorManager;

/** Downloads a video doctor's avatar from its URL into the doctor avatar directory. */
class AvatarDownloadHandler implements ImgLoader.DownloadHandler {
    private final VideoDoctorManager manager;
    private final String url;
    private final String fileName;
    private final String rootPath;

    AvatarDownloadHandler(VideoDoctorManager manager, String url, String fileName, String rootPath) {
        this.manager = manager;
        this.url = url;
        this.fileName = fileName;
        this.rootPath = rootPath;
    }

    @Override
    public boolean handlerDownload(String localPath) {
        // The localPath that ImgLoader passes in is ignored; the file location comes from rootPath
        // and fileName instead.
        return HWPDoctorManager.downloadDoctorAvatar(url, "", rootPath, fileName);
    }
}
