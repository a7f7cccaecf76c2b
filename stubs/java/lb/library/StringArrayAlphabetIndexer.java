// Replacement written from this app's calls for a library that is not served at a usable version
// (lb.library): groups sorted names into sections by first character, in the order they appear.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

public class StringArrayAlphabetIndexer implements SectionIndexer {

    public static class AlphaBetSection {
        private final String name;
        private final int startIndex;
        private int endIndex;

        private AlphaBetSection(String name, int startIndex) {
            this.name = name;
            this.startIndex = startIndex;
            this.endIndex = startIndex;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final AlphaBetSection[] sections;

    public StringArrayAlphabetIndexer(String[] names, boolean useOnlyUppercaseHeaders) {
        ArrayList<AlphaBetSection> list = new ArrayList<>();
        AlphaBetSection current = null;
        for (int i = 0; i < names.length; i++) {
            String first = names[i].substring(0, 1);
            if (useOnlyUppercaseHeaders)
                first = first.toUpperCase(Locale.getDefault());
            if (current == null || !current.name.equals(first)) {
                current = new AlphaBetSection(first, i);
                list.add(current);
            }
            current.endIndex = i;
        }
        sections = list.toArray(new AlphaBetSection[0]);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.length == 0)
            return 0;
        sectionIndex = Math.max(0, Math.min(sectionIndex, sections.length - 1));
        return sections[sectionIndex].startIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sections.length; i++) {
            if (position <= sections[i].endIndex)
                return i;
        }
        return Math.max(0, sections.length - 1);
    }
}
