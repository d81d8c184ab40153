/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.calravo.mobiledatasuite;

public class OnTaskFeedBack {
}
