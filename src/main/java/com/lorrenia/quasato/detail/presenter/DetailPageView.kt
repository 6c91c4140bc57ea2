/*
 * Marker view type for the detail page that adds nothing to BaseDetailView.
 */
package com.lorrenia.quasato.detail.presenter

interface DetailPageView : BaseDetailView
