// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark under the selected
// title of a CommonNavigator; it is handed the title views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onPageSelected(int position);

    void onPositionDataProvide(List<View> titleViews);
}
