package com.garvoto.cfnativemobileframeworkcommandcenter.util;

/**
 *
 * Class to hold update status
 */
public class UpdateStatus {
    public final static int MAIN_WEBCONTENT = 1001;
    public final static int FAP_WEBCONTENT = 1002;

    private int webContentType = MAIN_WEBCONTENT;
    private boolean isUpdateCheckDone = false;
    private boolean isUpdateAvailable = false;
    private boolean isHardUpdate = false;
    private String filePath = "";
    private String url  = "";
    private String unzipPath = "";

    /**
     * Get downloaded content file path
     * @return file path
     */

    public String getFilePath() {
        return filePath;
    }

    /**
     * Get content unzip file path
     * @return
     */
    public String getUnzipPath() {
        return unzipPath;
    }

    /**
     * Get content file url
     * @return content url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get content type : Main content/ Fap content
     * @return
     */
    public int getWebContentType() {
        return webContentType;
    }

    /**
     * Check whether the content has hard update
     * @return true if yes
     */
    public boolean isHardUpdate() {
        return isHardUpdate;
    }

    /**
     * Check whether the content is available for update
     * @return true if yes
     */
    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    /**
     * Check whether the update check already done
     * @return
     */
    public boolean isUpdateCheckDone() {
        return isUpdateCheckDone;
    }

    /**
     * Set downloaded content file path
     * @param filePath content file path
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Set hard update info to content
     * @param hardUpdate
     */
    public void setHardUpdate(boolean hardUpdate) {
        isHardUpdate = hardUpdate;
    }

    /**
     * Set content unzip path
     * @param unzipPath path to unzip the content
     */
    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    /**
     * Set update availibility information
     * @param updateAvailable
     */
    public void setUpdateAvailable(boolean updateAvailable) {
        isUpdateAvailable = updateAvailable;
    }

    /**
     * Set update check completion status
     * @param updateCheckDone
     */
    public void setUpdateCheckDone(boolean updateCheckDone) {
        isUpdateCheckDone = updateCheckDone;
    }

    /**
     * Set url of downloading content file
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Set type of content
     * @param webContentType type of content Main or FAP
     */
    public void setWebContentType(int webContentType) {
        this.webContentType = webContentType;
    }
}
