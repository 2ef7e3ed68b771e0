/*
 * Plain holder for a push message with seven String fields for title, extra data, image URL, uid,
 * content, URL and message type, all null until set. It has no equals or hashCode of its own, so
 * two instances with the same values compare only by identity, and it does not implement
 * Serializable.
 */
package cn.aldevia.admin.karassnsecurity.bean;

public class PushBean {

    private String title;
    private String extra;
    private String imageUrl;
    private String uid;
    private String content;
    private String url;
    private String msgType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
