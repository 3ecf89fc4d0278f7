package com.cytano.youhuoclient.custom.swipelistview;

/**
 * 为每一行创建菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
