// Replacement for NiceDialog's ViewConvertListener (androidx): fills in the dialog's views once inflated.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
