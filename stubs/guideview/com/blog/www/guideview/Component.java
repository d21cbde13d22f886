// Stand-in for com.blog.www.guideview.Component (GuideView library): own code written from the
// app's callers; a hint view shown beside the highlighted target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    // getAnchor(): 提示放在目标的哪一边
    int ANCHOR_TOP = 1;
    int ANCHOR_BOTTOM = 2;
    // getFitPosition(): 提示与目标的哪一侧对齐
    int FIT_START = 1;
    int FIT_END = 2;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();
}
