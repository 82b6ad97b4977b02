package NavigationDrawer;

/**
 * A child row of the navigation drawer: a title and an icon.
 */
public class NavDrawerChild {
    private String title;
    private int icon;

    public NavDrawerChild(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
