/*
 * Empty item type that selects the load-more footer row in a list.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype.loading;

public class LoadingModel {

}
