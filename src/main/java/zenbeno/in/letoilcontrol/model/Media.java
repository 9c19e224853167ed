package zenbeno.in.letoilcontrol.model;

/**
 * One marketing media card from home-intro-assets. Stored as Gson JSON in the preferences under
 * its title once downloaded, so the field names must stay as they are.
 */
public class Media {

    private String title;
    /** "video", "pdf", or anything else for an image. */
    private String type;
    private String url;
    private String thumbnail;
    private String localMediaPath;
    private boolean deleteFlag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLocalMediaPath() {
        return localMediaPath;
    }

    public void setLocalMediaPath(String localMediaPath) {
        this.localMediaPath = localMediaPath;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
