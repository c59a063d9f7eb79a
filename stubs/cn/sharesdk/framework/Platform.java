// Stand-in for cn.sharesdk.framework.Platform (ShareSDK, served by no registry here): a sharing
// platform, known by its name.
package cn.sharesdk.framework;

public class Platform {
    private String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
