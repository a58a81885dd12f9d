/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves.
 * The game only keeps the object, so it carries the Graphics it wraps and nothing more.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
