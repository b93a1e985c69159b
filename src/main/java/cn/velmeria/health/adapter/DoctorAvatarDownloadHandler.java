/*
 * Supplies the image loader's download step for SelectDoctorAdapter avatars, delegating the
 * transfer to HWPDoctorManager.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.hwp.manager.HWPDoctorManager;

/** Downloads a booking doctor's photo from its URL into the doctor avatar directory. */
class DoctorAvatarDownloadHandler implements ImgLoader.DownloadHandler {
    private final SelectDoctorAdapter adapter;
    private final String url;
    private final String fileName;
    private final String folderPath;

    DoctorAvatarDownloadHandler(SelectDoctorAdapter adapter, String url, String fileName, String folderPath) {
        this.adapter = adapter;
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
    }

    @Override
    public boolean handlerDownload(String localPath) {
        // The loader's localPath is not used: the target is given by folderPath and fileName fixed
        // at construction, so they must name the file the loader expects. The manager's boolean is
        // passed straight back as success.
        return HWPDoctorManager.downloadDoctorAvatar(url, "", folderPath, fileName);
    }
}
