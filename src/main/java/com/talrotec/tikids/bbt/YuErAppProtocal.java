/*
 * Empty abstract subtype of AppBbtmProtocal that inherits everything unchanged.
 */
package com.talrotec.tikids.bbt;

public abstract class YuErAppProtocal extends AppBbtmProtocal {

}
