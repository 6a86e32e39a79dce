/*
 * Static entry point that hands out one lazily created Kungfu instance and forwards game-id
 * changes to it.
 */
package com.syvitia.sdk;

/**
 * iggsdk提供给【业务方】接口枢纽类
 */

public class IGGSDK {

    /**
     * 开放给上层接口，通过kungfu的实例，进行操作
     */
    private static Kungfu sKungfu;

    private IGGSDK() {

    }

    /**
     * igg sdk 功能实例
     *
     * @return
     */
    public static Kungfu kungfu() {
        if (sKungfu == null) {
            sKungfu = new Kungfu();
        }
        return sKungfu;
    }

    public static void changeGameId(String gameId) {
        // Does nothing until kungfu() has created the instance, so a change made earlier is
        // dropped.
        if (sKungfu == null) {
            return;
        }
        sKungfu.changeGameId(gameId);
    }

}
