/*
 * Told of a super team the account is no longer in (it left, was kicked, or the team was dismissed),
 * with the team as stored, marked invalid.
 */
package com.netease.nimlib.superteam;

import com.netease.nimlib.sdk.Observer;

public interface TeamRemoveObserver extends Observer<SuperTeam> {
}
