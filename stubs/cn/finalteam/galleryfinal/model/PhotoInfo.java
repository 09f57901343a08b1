// Stand-in for GalleryFinal's PhotoInfo (the library isn't served): one picked image, passed between screens as an extra.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** The image file's absolute path. */
    public String getPhotoPath() {
        return photoPath;
    }
}
