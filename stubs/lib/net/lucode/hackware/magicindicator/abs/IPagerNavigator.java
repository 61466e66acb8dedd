// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which the registry does not
// serve: what a MagicIndicator shows and forwards the pager's page changes to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageSelected(int position);

    void onAttachToMagicIndicator();
}
