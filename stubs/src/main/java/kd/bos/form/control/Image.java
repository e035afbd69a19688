// Stand-in for the platform's Image: a picture shown from a URL.
package kd.bos.form.control;

public class Image extends Control {

    private String url;

    public Image(String key) {
        super(key, null);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
