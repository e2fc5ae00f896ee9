// Stand-in for the uni-app runtime: the parent container of a component (unused here).
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
