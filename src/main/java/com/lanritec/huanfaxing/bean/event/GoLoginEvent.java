/*
 * A stateless marker type whose only content is its class identity.
 */
package com.lanritec.huanfaxing.bean.event;

public class GoLoginEvent {
    public GoLoginEvent() {
    }
}
