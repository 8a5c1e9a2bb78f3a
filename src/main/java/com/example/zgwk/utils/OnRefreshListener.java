package com.example.zgwk.utils;

/**
 * Title：下拉刷新或上拉加载listener
 * */
public interface OnRefreshListener {
    /**
     * 下拉刷新
     * */
    public void onDownPullRefresh();
    /**
     * 上拉加载
     * */
    public void onLoadingMore();
}
