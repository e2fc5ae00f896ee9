// Stand-in for the uni-app runtime: the data a page gives a component (unused here).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
