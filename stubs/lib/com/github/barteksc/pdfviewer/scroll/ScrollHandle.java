/*
 * Stand-in for AndroidPdfViewer's ScrollHandle (the library is not served here). The stand-in
 * viewer draws no scroll handle.
 */
package com.github.barteksc.pdfviewer.scroll;

/**
 * Declares none of the library interface's methods, such as setScroll, setupLayout, show and hide,
 * so an implementation here needs none of them.
 */
public interface ScrollHandle {
}
