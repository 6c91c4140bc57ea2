/*
 * Supplies field-by-field equality, a hash value and an id key for the ten shared list model types
 * listed in getSupportedClasses. deepEquals handles identity, nulls, class mismatch, lists and
 * arrays, then hands single objects to equalsByClass; hashCodeOf routes to hashCodeByClass. Only
 * three types, CommonHeaderComponent.LoadMoreItem, CommonTipsComponent.Model and NoMoreDataItem,
 * have field-by-field branches. The other seven fall back to their own equals and all share the
 * hash -1.
 */
package com.quavarex.lego.factory;

import com.quavarex.lego.ModelFactory;
import com.lorrenia.common.component.CommonDividerComponent;
import com.lorrenia.common.component.CommonEmptyComponent;
import com.lorrenia.common.component.CommonFooterComponent;
import com.lorrenia.common.component.CommonHeaderComponent;
import com.lorrenia.common.component.CommonLoadingComponent;
import com.lorrenia.common.component.CommonSpacerComponent;
import com.lorrenia.common.component.CommonTipsComponent;
import com.lorrenia.common.component.LoadMoreComponent.LoadMoreComponentModel;
import com.lorrenia.common.component.NoMoreDataComponent.NoMoreDataItem;
import com.lorrenia.common.view.loading.component.LoadingComponent.LoadingModel;

import java.lang.reflect.Array;
import java.util.List;

/**
 * 按字段比较通用列表模型并计算其哈希值（空字段以固定常数计入）
 */
public final class CommonDataFactory implements ModelFactory {
    /**
     * getFieldValue covers all ten listed types, while equalsByClass and hashCodeByClass compare
     * fields for only three of them.
     */
    @Override
    public Class[] getSupportedClasses() {
        return new Class[] {
            CommonEmptyComponent.Model.class,
            CommonHeaderComponent.LoadMoreItem.class,
            LoadingModel.class,
            LoadMoreComponentModel.class,
            CommonTipsComponent.Model.class,
            CommonLoadingComponent.Model.class,
            CommonFooterComponent.Model.class,
            CommonDividerComponent.Model.class,
            CommonSpacerComponent.Model.class,
            NoMoreDataItem.class,
        };
    }

    /**
     * The branch is chosen by cls rather than by item's runtime class, so an item of another type
     * throws ClassCastException on the cast. A class outside the list returns null.
     */
    @Override
    public Object getFieldValue(Object item, Class cls) {

        if (LoadingModel.class.equals(cls)) {
            return ((LoadingModel)item).id;
        }
        if (LoadMoreComponentModel.class.equals(cls)) {
            return ((LoadMoreComponentModel)item).id;
        }
        if (CommonHeaderComponent.LoadMoreItem.class.equals(cls)) {
            return ((CommonHeaderComponent.LoadMoreItem)item).id;
        }
        if (NoMoreDataItem.class.equals(cls)) {
            return ((NoMoreDataItem)item).id;
        }
        if (CommonTipsComponent.Model.class.equals(cls)) {
            return ((CommonTipsComponent.Model)item).id;
        }
        if (CommonDividerComponent.Model.class.equals(cls)) {
            return ((CommonDividerComponent.Model)item).id;
        }
        if (CommonSpacerComponent.Model.class.equals(cls)) {
            return ((CommonSpacerComponent.Model)item).id;
        }
        if (CommonEmptyComponent.Model.class.equals(cls)) {
            return ((CommonEmptyComponent.Model)item).id;
        }
        if (CommonLoadingComponent.Model.class.equals(cls)) {
            return ((CommonLoadingComponent.Model)item).id;
        }
        if (CommonFooterComponent.Model.class.equals(cls)) {
            return ((CommonFooterComponent.Model)item).id;
        }

        return null;
    }

    /**
     * Runtime classes must match exactly before contents are compared. Lists and arrays are
     * compared element by element in order, recursing for each element, and any other object goes
     * to equalsByClass with m1's runtime class.
     */
    @Override
    public boolean deepEquals(Object m1, Object m2) {
        if (m1 == m2) {
            return true;
        }

        if (m1 == null || m2 == null) {
            return false;
        }

        if (!m1.getClass().equals(m2.getClass())) {
            return false;
        }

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
            // Array.get boxes primitive elements, so primitive arrays are compared through their
            // boxed values.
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
            return equalsByClass(m1, m2, m1.getClass());
        }
    }

    /**
     * Only text, or title, content and action, are compared, and never id. The first differing
     * field returns false.
     */
    @Override
    public boolean equalsByClass(Object m1, Object m2, Class cls) {
        if (CommonHeaderComponent.LoadMoreItem.class.equals(cls)) {
            CommonHeaderComponent.LoadMoreItem model1 = (CommonHeaderComponent.LoadMoreItem) m1;
            CommonHeaderComponent.LoadMoreItem model2 = (CommonHeaderComponent.LoadMoreItem) m2;

            if (!deepEquals(model1.text, model2.text)) {
                return false;
            }
            return true;

        } else if (CommonTipsComponent.Model.class.equals(cls)) {
            CommonTipsComponent.Model model1 = (CommonTipsComponent.Model) m1;
            CommonTipsComponent.Model model2 = (CommonTipsComponent.Model) m2;

            if (!deepEquals(model1.title, model2.title)) {
                return false;
            }
            if (!deepEquals(model1.content, model2.content)) {
                return false;
            }
            if (!deepEquals(model1.action, model2.action)) {
                return false;
            }
            return true;

        } else if (NoMoreDataItem.class.equals(cls)) {
            NoMoreDataItem model1 = (NoMoreDataItem) m1;
            NoMoreDataItem model2 = (NoMoreDataItem) m2;

            if (!deepEquals(model1.text, model2.text)) {
                return false;
            }
            return true;

        } else {
            // The seven supported types without a branch, such as CommonDividerComponent.Model,
            // land here, so their equality rests on that class's own equals. m1 is non-null when
            // reached from deepEquals.
            return m1.equals(m2);
        }
    }

    /**
     * Null gives 0, distinct from the -1 returned for types without a branch.
     */
    @Override
    public double hashCodeOf(Object item) {
        if (item == null) {
            return 0;
        }

        return hashCodeByClass(item, item.getClass());
    }

    /**
     * Sums one term per compared field, adding the field's hashCode or 12345 when it is null. A
     * tips model with a null title, content and action hashes to 3 × 12345 = 37035.
     */
    @Override
    public double hashCodeByClass(Object item, Class cls) {
        if (item == null) {
            return 0;
        }

        if (CommonHeaderComponent.LoadMoreItem.class.equals(cls)) {
            double hash = 0;
            CommonHeaderComponent.LoadMoreItem model = (CommonHeaderComponent.LoadMoreItem) item;
            hash += model.text == null ? 12345 : model.text.hashCode();
            return hash;

        } else if (NoMoreDataItem.class.equals(cls)) {
            double hash = 0;
            NoMoreDataItem model = (NoMoreDataItem) item;
            hash += model.text == null ? 12345 : model.text.hashCode();
            return hash;

        } else if (CommonTipsComponent.Model.class.equals(cls)) {
            double hash = 0;
            CommonTipsComponent.Model model = (CommonTipsComponent.Model) item;
            hash += model.title == null ? 12345 : model.title.hashCode();
            hash += model.content == null ? 12345 : model.content.hashCode();
            hash += model.action == null ? 12345 : model.action.hashCode();
            return hash;

        } else {
            // All seven branchless types, footer and divider models alike, get -1, so the hash
            // never separates them.
            return -1;
        }
    }
}
