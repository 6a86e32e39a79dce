package com.syvitia.sdk.account.friends.model;

/**
 * Paging state of a friends list. Before anything is loaded there is one page and no current page,
 * so the first loadNextPage asks for page 1.
 */
public class IGGFriendsPaging {
    /**
     * Zero until set; there is no default page size.
     */
    private int pageSize;
    /**
     * current 0 with one page means nothing is loaded yet. The next page is current + 1, which is
     * 1.
     */
    private int current = 0;
    private int pageAmount = 1;
    private int friendsAmount = 0;

    public IGGFriendsPaging() {
    }

    /**
     * Copies all four int fields, so later changes to either object leave the other as it was.
     */
    public IGGFriendsPaging(IGGFriendsPaging paging) {
        this.pageSize = paging.pageSize;
        this.current = paging.current;
        this.pageAmount = paging.pageAmount;
        this.friendsAmount = paging.friendsAmount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getFriendsAmount() {
        return friendsAmount;
    }

    public void setFriendsAmount(int friendsAmount) {
        this.friendsAmount = friendsAmount;
    }
}
