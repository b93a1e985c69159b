/*
 * Carries the image-picker state between screens as a plain mutable holder: the selection limit,
 * the selected paths, every image, the current album's images and a return type code. The lists
 * start empty rather than null, and each setter stores the list it is given without copying it.
 */
package cn.velmeria.health.ui.common.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图界面之间传递的数据：最大数量、已选路径、所有图片、当前相册的图片与返回类型
 * （0相册列表，1关闭，3完成）
 */
public class ImgSelectPassInfo {
    private int maxCount;
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    private List<ImageFile> allImages = new ArrayList<>();
    private List<ImageFile> albumImgs = new ArrayList<>();
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public ArrayList<String> getSelectedImagePaths() {
        return selectedImagePaths;
    }

    public void setSelectedImagePaths(ArrayList<String> selectedImagePaths) {
        this.selectedImagePaths = selectedImagePaths;
    }

    public List<ImageFile> getAllImages() {
        return allImages;
    }

    public void setAllImages(List<ImageFile> allImages) {
        this.allImages = allImages;
    }

    public List<ImageFile> getAlbumImgs() {
        return albumImgs;
    }

    public void setAlbumImgs(List<ImageFile> albumImgs) {
        this.albumImgs = albumImgs;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
