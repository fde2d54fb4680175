/*
 * Lets base package code refer to the bean UserProfile by name.
 */
package com.valmelor.sdk.plugin.base

typealias UserProfile = com.valmelor.sdk.plugin.bean.UserProfile
