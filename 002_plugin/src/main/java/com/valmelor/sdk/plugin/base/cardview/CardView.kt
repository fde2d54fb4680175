/*
 * Exposes the support CardView widget under the base.cardview package.
 */
package com.valmelor.sdk.plugin.base.cardview

typealias CardView = com.valmelor.support.widget.CardView
