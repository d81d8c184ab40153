/*
 * TheContainerToManage builds a local list holding one clsDBFieldHandler ADD entry; the list is
 * neither returned nor stored.
 */
package com.calravo.mobiledatasuite;

import java.util.ArrayList;

public class clsDBManager {

public void TheContainerToManage(){
    ArrayList<clsDBFieldHandler> dBFunctions = new ArrayList<clsDBFieldHandler>();
    dBFunctions.add(new clsDBFieldHandler("field","table","varchar", clsDBFieldHandler.eDBFunc.ADD,1));
}
}
