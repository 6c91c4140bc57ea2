/*
 * Supplies field-by-field equality, a hash value and an id key for the seven model types listed in
 * getSupportedClasses. deepEquals is the entry point: it settles identity, null and class
 * mismatches and walks lists and arrays element by element. It hands any other object to
 * equalsByClass, which compares each model's content fields and recurses back into deepEquals for
 * object fields. hashCodeOf routes to hashCodeByClass, which sums one term for each field that
 * equalsByClass compares. getFieldValue returns the id field, which neither equality nor hashing
 * reads.
 */
package com.quavarex.lego.factory;

import com.quavarex.lego.ModelFactory;
import com.quasato.lorrenia.capturelib.capture.ui.component.FilterComponent.FilterModel;
import com.quasato.lorrenia.capturelib.capture.ui.component.PropsComponent.PropsModel;
import com.quasato.lorrenia.capturelib.pickbgm.component.NoMoreDataComponent.NoMoreDataModel;
import com.quasato.lorrenia.capturelib.pickbgm.component.SearchNoMoreDataComponent.SearchNoMoreDataModel;
import com.quasato.lorrenia.capturelib.pickbgm.component.SectionHeaderComponent.SectionHeaderModel;
import com.quasato.lorrenia.capturelib.pickbgm.component.SongComponent.SongModel;
import com.quasato.lorrenia.capturelib.pickbgm.track.PickBgmTrackComponent.PickBgmTrack;

import java.lang.reflect.Array;
import java.util.List;

/**
 * 按字段比较列表模型并计算其哈希值（空字段与布尔值以固定常数计入）
 */
public final class CaptureDataFactory implements ModelFactory {
    /**
     * The same seven types get explicit branches in getFieldValue, equalsByClass and
     * hashCodeByClass. A new array is built on each call, so changing the returned array does not
     * affect later calls.
     */
    @Override
    public Class[] getSupportedClasses() {
        return new Class[] {
            FilterModel.class,
            SectionHeaderModel.class,
            PickBgmTrack.class,
            SearchNoMoreDataModel.class,
            NoMoreDataModel.class,
            PropsModel.class,
            SongModel.class,
        };
    }

    /**
     * The branch is chosen by the cls argument, not by item's own runtime class, and item is then
     * cast to that type, so a mismatched item throws ClassCastException. A class outside the
     * supported seven yields null.
     */
    @Override
    public Object getFieldValue(Object item, Class cls) {

        if (PickBgmTrack.class.equals(cls)) {
            return ((PickBgmTrack)item).id;
        }
        if (SongModel.class.equals(cls)) {
            return ((SongModel)item).id;
        }
        if (NoMoreDataModel.class.equals(cls)) {
            return ((NoMoreDataModel)item).id;
        }
        if (SectionHeaderModel.class.equals(cls)) {
            return ((SectionHeaderModel)item).id;
        }
        if (SearchNoMoreDataModel.class.equals(cls)) {
            return ((SearchNoMoreDataModel)item).id;
        }
        if (FilterModel.class.equals(cls)) {
            return ((FilterModel)item).id;
        }
        if (PropsModel.class.equals(cls)) {
            return ((PropsModel)item).id;
        }

        return null;
    }

    @Override
    public boolean deepEquals(Object m1, Object m2) {
        // The same reference, including both values being null, is equal without further checks.
        if (m1 == m2) {
            return true;
        }

        if (m1 == null || m2 == null) {
            return false;
        }

        // Runtime classes must match exactly, so a subclass instance never equals its parent, and
        // an ArrayList never equals a LinkedList holding the same elements.
        if (!m1.getClass().equals(m2.getClass())) {
            return false;
        }

        // Lists are compared by position, so [a, b] and [b, a] are unequal even though they hold
        // the same items.
        if (m1 instanceof List) {
            List<Object> list1 = (List<Object>) m1;
            List<Object> list2 = (List<Object>) m2;

            if (list1.size() != list2.size()) {
                return false;
            }

            for (int i = 0, size = list1.size(); i < size; i++) {
                if (!deepEquals(list1.get(i), list2.get(i))) {
                    return false;
                }
            }

            return true;

        } else if (m1.getClass().isArray()) {
            int len1 = Array.getLength(m1);
            int len2 = Array.getLength(m2);

            if (len1 != len2) {
                return false;
            }

            for (int i = 0; i < len1; i++) {
                if (!deepEquals(Array.get(m1, i), Array.get(m2, i))) {
                    return false;
                }
            }

            return true;
        } else {
            // Single objects are dispatched on m1's runtime class, which the class check above
            // guarantees m2 shares, so the casts in equalsByClass cannot fail on this path.
            return equalsByClass(m1, m2, m1.getClass());
        }
    }

    /**
     * Fields are checked in order and the first difference returns false. Primitive fields use !=,
     * while object fields go back through deepEquals, so nested lists and models are compared
     * structurally. The id returned by getFieldValue is never compared, so two models with
     * different ids but equal content are equal here.
     */
    @Override
    public boolean equalsByClass(Object m1, Object m2, Class cls) {
        if (FilterModel.class.equals(cls)) {
            FilterModel model1 = (FilterModel) m1;
            FilterModel model2 = (FilterModel) m2;

            if (model1.position != model2.position) {
                return false;
            }
            if (!deepEquals(model1.filter, model2.filter)) {
                return false;
            }
            if (model1.isSelected != model2.isSelected) {
                return false;
            }
            return true;

        } else if (SectionHeaderModel.class.equals(cls)) {
            SectionHeaderModel model1 = (SectionHeaderModel) m1;
            SectionHeaderModel model2 = (SectionHeaderModel) m2;

            if (!deepEquals(model1.title, model2.title)) {
                return false;
            }
            return true;

        } else if (PickBgmTrack.class.equals(cls)) {
            PickBgmTrack model1 = (PickBgmTrack) m1;
            PickBgmTrack model2 = (PickBgmTrack) m2;

            if (model1.type != model2.type) {
                return false;
            }
            if (!deepEquals(model1.title, model2.title)) {
                return false;
            }
            if (!deepEquals(model1.artist, model2.artist)) {
                return false;
            }
            return true;

        } else if (SearchNoMoreDataModel.class.equals(cls)) {
            SearchNoMoreDataModel model1 = (SearchNoMoreDataModel) m1;
            SearchNoMoreDataModel model2 = (SearchNoMoreDataModel) m2;

            if (!deepEquals(model1.text, model2.text)) {
                return false;
            }
            return true;

        } else if (NoMoreDataModel.class.equals(cls)) {
            NoMoreDataModel model1 = (NoMoreDataModel) m1;
            NoMoreDataModel model2 = (NoMoreDataModel) m2;

            if (!deepEquals(model1.text, model2.text)) {
                return false;
            }
            return true;

        } else if (PropsModel.class.equals(cls)) {
            PropsModel model1 = (PropsModel) m1;
            PropsModel model2 = (PropsModel) m2;

            if (!deepEquals(model1.name, model2.name)) {
                return false;
            }
            if (!deepEquals(model1.iconUrl, model2.iconUrl)) {
                return false;
            }
            if (model1.progress != model2.progress) {
                return false;
            }
            if (model1.isSelected != model2.isSelected) {
                return false;
            }
            return true;

        } else if (SongModel.class.equals(cls)) {
            // SongModel compares seventeen fields, exactly the set that hashCodeByClass sums for
            // it.
            SongModel model1 = (SongModel) m1;
            SongModel model2 = (SongModel) m2;

            if (!deepEquals(model1.title, model2.title)) {
                return false;
            }
            if (!deepEquals(model1.artist, model2.artist)) {
                return false;
            }
            if (model1.isPlaying != model2.isPlaying) {
                return false;
            }
            if (model1.isSelected != model2.isSelected) {
                return false;
            }
            if (model1.duration != model2.duration) {
                return false;
            }
            if (!deepEquals(model1.coverUrl, model2.coverUrl)) {
                return false;
            }
            if (!deepEquals(model1.playUrl, model2.playUrl)) {
                return false;
            }
            if (model1.startTime != model2.startTime) {
                return false;
            }
            if (model1.progress != model2.progress) {
                return false;
            }
            if (model1.endTime != model2.endTime) {
                return false;
            }
            if (!deepEquals(model1.lyricUrl, model2.lyricUrl)) {
                return false;
            }
            if (!deepEquals(model1.source, model2.source)) {
                return false;
            }
            if (!deepEquals(model1.tag, model2.tag)) {
                return false;
            }
            if (model1.position != model2.position) {
                return false;
            }
            if (model1.isDownloaded != model2.isDownloaded) {
                return false;
            }
            if (model1.isFavorite != model2.isFavorite) {
                return false;
            }
            if (model1.isExpanded != model2.isExpanded) {
                return false;
            }
            return true;

        } else {
            // Types without a branch, such as String or boxed numbers reached from deepEquals, use
            // their own equals. m1 is non-null on that path, but a direct call with a null m1
            // throws NullPointerException.
            return m1.equals(m2);
        }
    }

    /**
     * Null maps to 0, kept apart from the -1 that hashCodeByClass returns for a type without a
     * branch; any other item is dispatched on its runtime class.
     */
    @Override
    public double hashCodeOf(Object item) {
        if (item == null) {
            return 0;
        }

        return hashCodeByClass(item, item.getClass());
    }

    /**
     * Each branch sums one term per field into a double. Object fields add their hashCode, or
     * 12345 when null; booleans add 2335 for true and 1214 for false; numbers add their value
     * times 1000. Because the terms are added, values swapped between two fields give the same
     * hash, as with a track whose title and artist are exchanged.
     */
    @Override
    public double hashCodeByClass(Object item, Class cls) {
        if (item == null) {
            return 0;
        }

        // For example, type 2 with a null title and a null artist gives 2000 + 12345 + 12345 =
        // 26690.
        if (PickBgmTrack.class.equals(cls)) {
            double hash = 0;
            PickBgmTrack model = (PickBgmTrack) item;
            hash += model.type * 1000;
            hash += model.title == null ? 12345 : model.title.hashCode();
            hash += model.artist == null ? 12345 : model.artist.hashCode();
            return hash;

        } else if (SongModel.class.equals(cls)) {
            double hash = 0;
            SongModel model = (SongModel) item;
            hash += model.title == null ? 12345 : model.title.hashCode();
            hash += model.artist == null ? 12345 : model.artist.hashCode();
            hash += model.isPlaying ? 2335 : 1214;
            hash += model.isSelected ? 2335 : 1214;
            hash += model.duration * 1000;
            hash += model.coverUrl == null ? 12345 : model.coverUrl.hashCode();
            hash += model.playUrl == null ? 12345 : model.playUrl.hashCode();
            // The long literal makes startTime and endTime products use long arithmetic before
            // they are added to the double.
            hash += model.startTime * 1000L;
            hash += model.progress * 1000;
            hash += model.endTime * 1000L;
            hash += model.lyricUrl == null ? 12345 : model.lyricUrl.hashCode();
            hash += model.source == null ? 12345 : model.source.hashCode();
            hash += model.tag == null ? 12345 : model.tag.hashCode();
            hash += model.position * 1000;
            hash += model.isDownloaded ? 2335 : 1214;
            hash += model.isFavorite ? 2335 : 1214;
            hash += model.isExpanded ? 2335 : 1214;
            return hash;

        } else if (NoMoreDataModel.class.equals(cls)) {
            double hash = 0;
            NoMoreDataModel model = (NoMoreDataModel) item;
            hash += model.text == null ? 12345 : model.text.hashCode();
            return hash;

        } else if (SectionHeaderModel.class.equals(cls)) {
            double hash = 0;
            SectionHeaderModel model = (SectionHeaderModel) item;
            hash += model.title == null ? 12345 : model.title.hashCode();
            return hash;

        } else if (SearchNoMoreDataModel.class.equals(cls)) {
            double hash = 0;
            SearchNoMoreDataModel model = (SearchNoMoreDataModel) item;
            hash += model.text == null ? 12345 : model.text.hashCode();
            return hash;

        } else if (FilterModel.class.equals(cls)) {
            double hash = 0;
            FilterModel model = (FilterModel) item;
            hash += model.position * 1000;
            hash += model.filter == null ? 12345 : model.filter.hashCode();
            hash += model.isSelected ? 2335 : 1214;
            return hash;

        } else if (PropsModel.class.equals(cls)) {
            double hash = 0;
            PropsModel model = (PropsModel) item;
            hash += model.name == null ? 12345 : model.name.hashCode();
            hash += model.iconUrl == null ? 12345 : model.iconUrl.hashCode();
            hash += model.progress * 1000;
            hash += model.isSelected ? 2335 : 1214;
            return hash;

        } else {
            // Every type without a branch shares -1, so this hash never tells such objects apart.
            return -1;
        }
    }
}
