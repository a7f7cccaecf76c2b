// Replacement written from this app's calls for a library that is not served at a usable version
// (lb.library's EasyRecyclerViewSidebar section): one sidebar entry.
package lb.library.scroller;

public class EasySection {

    public String letter;
    public int pos;
}
