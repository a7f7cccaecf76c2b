// Replacement written from this app's calls for a library that is not served at a usable version
// (lb.library's EasyRecyclerViewSidebar image section): a type only.
package lb.library.scroller;

public class EasyImageSection extends EasySection {
}
