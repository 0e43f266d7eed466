/*
 * Stand-in for Matisse, which no registry serves: the thumbnail loader type the picker is given.
 * The system picker that this stand-in opens draws its own thumbnails.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
