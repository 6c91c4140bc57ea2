/*
 * Bundles two nullable strings with a nullable role taken from FamilyInfoBean.
 */
package com.lorrenia.quasato.familyinterface.data

import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

class FamilyRoleEntry(val first: String?, val second: String?, val role: FamilyInfoBean.RoleBean?)
