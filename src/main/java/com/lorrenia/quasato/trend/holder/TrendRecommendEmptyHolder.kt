/*
 * Subclasses BaseTrendVideoViewHolder without adding fields or overriding any behaviour.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View

class TrendRecommendEmptyHolder(itemView: View) : BaseTrendVideoViewHolder(itemView)
