/*
 * Mutable holder for a user's VIP flag, stored as a string that defaults to NOT_VIP.
 */
package app.analytics

class UserVipStatus(var isVip: String = "NOT_VIP")
