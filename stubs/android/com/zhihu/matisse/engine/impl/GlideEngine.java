/*
 * Stand-in for Matisse, which no registry serves: the Glide thumbnail loader, which the system
 * picker opened by this stand-in does not need.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
