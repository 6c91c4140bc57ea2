/*
 * Concrete presenter that takes all behaviour from FamilyRankPresenter unchanged.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.quasato.familylib.base.FamilyRankPresenter

class FamilyHomeDefaultPresenter : FamilyRankPresenter() {}
