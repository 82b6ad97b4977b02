/*
 * Holds one drawer group as values fixed by the constructor, which NavDrawerListAdapter reads to
 * fill the group row and its child rows; the count text is shown only when counterVisible is true.
 */
package NavigationDrawer;

import java.util.ArrayList;

/**
 * A group row of the navigation drawer: title, icon, an optional counter and its children.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private boolean counterVisible;
    private String count;
    private ArrayList<NavDrawerChild> children;

    public NavDrawerItem(String title, int icon, boolean counterVisible, String count, ArrayList<NavDrawerChild> children) {
        this.title = title;
        this.icon = icon;
        this.counterVisible = counterVisible;
        this.count = count;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getCounterVisibility() {
        return counterVisible;
    }

    public String getCount() {
        return count;
    }

    public ArrayList<NavDrawerChild> getChildren() {
        return children;
    }

    /**
     * children must not be null, since size is called on it directly.
     */
    public int getChildCount() {
        return children.size();
    }
}
