/*
 * Sets up a binding adapter for the nearby list by registering row binders. Nearby users and the
 * location guide each get their own listener, while the common header, footer, spacer and empty
 * components need none. The optional manager goes straight to the BindingAdapter base.
 */
package com.lorrenia.quasato.trend.adapter

import com.lorrenia.common.component.CommonEmptyComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonSpacerComponent
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder
import com.lorrenia.quasato.trend.adapter3.NearByUserBinder
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * isTest is not used in this class, and label only reaches the nearby-user binder.
 */
class TrendNearbyAdapter(trendNearbyGuideClickListener: LocationGuideBinder.LocationGuideListener,
                         trendNearbyUserInteractionImpl: NearByUserBinder.NearByUserListener,
                         userRecommendManager: Any? = null,
                         isTest: Boolean = false,
                         label: Map<String, Any>? = null
) : BindingAdapter(userRecommendManager) {

    init {
        // New lists are applied as a diff, so rows keep their identity (this adapter has no wrapper or paging options).
        a(true)
        // The label map is handed to this binder alone, so the other rows never see it.
        register(NearByUserBinder(trendNearbyUserInteractionImpl, label))
        register(LocationGuideBinder(trendNearbyGuideClickListener))
        register(CommonHeaderComponent())
        register(CommonFooterComponent())
        register(CommonSpacerComponent())
        register(CommonEmptyComponent())
    }

}
