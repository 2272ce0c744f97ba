// Stand-in for FishBun's Glide image adapter: the stand-in album loads no images itself.
package com.sangcomz.fishbun.adapter.image.impl;

public class GlideAdapter {
}
