/*
 * Declares an activity that adds nothing to BaseActvity.
 */
package com.talvator.dgjqxc.act;

public class ActEnterInviteCode extends BaseActvity {
}
