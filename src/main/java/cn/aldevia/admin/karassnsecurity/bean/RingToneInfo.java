/*
 * Describes one ringtone by title, playback URI, duration and size, with a toString for logging
 * and an equality rule that matches on either the URI or the title.
 */
package cn.aldevia.admin.karassnsecurity.bean;

public class RingToneInfo {

    private String title;   // 标题
    private String uri;     // URI 播放路径
    private long duration;  // 持续时间
    private long size;      // 大小

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "RingToneInfo{" +
                "title='" + title + '\'' +
                ", uri='" + uri + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RingToneInfo that = (RingToneInfo) o;

        // Either match is enough, so two entries with different URIs but the same title are equal.
        // A null uri on this object throws NullPointerException, and so does a null title once the
        // URIs differ.
        return uri.equals(that.uri) || title.equals(that.title);
    }
}
