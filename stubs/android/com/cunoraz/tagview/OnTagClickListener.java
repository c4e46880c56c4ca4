package com.cunoraz.tagview;

/**
 * Replacement for the TagView library's click callback: the tapped tag and its position in the
 * list given to TagView.addTags.
 */
public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
