/*
 * Runs before the companion app's onPrimaryClipChanged and scans the listener's own declared
 * String fields in declared order. The first field holding "xnothooked" (any case) is set to
 * "xhooked", marking the handshake. A field already holding "xhooked" ends the scan unchanged.
 */
package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodHook;

import java.lang.reflect.Field;

class ZoomFiHandshakeHook extends XC_MethodHook {
    final IgZoomHook owner;

    ZoomFiHandshakeHook(IgZoomHook owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        super.beforeHookedMethod(param);

        if (param.thisObject != null) {
            try {
                // Inherited fields are not examined. Errors are logged, and the hooked method
                // still runs because no result is set on param.
                for (Field field : param.thisObject.getClass().getDeclaredFields()) {
                    if (field.getType() == String.class) {
                        field.setAccessible(true);
                        Object value = field.get(param.thisObject);

                        if (value != null && value instanceof String) {
                            if (value.toString().equalsIgnoreCase("xnothooked")) {
                                IgZoomHook.logger.debug("ZoomFI connected to IG Hook");

                                // Perform the handshake by marking the field as hooked
                                field.set(param.thisObject, "xhooked");
                                break;
                            } else if (value.toString().equalsIgnoreCase("xhooked")) {
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                IgZoomHook.logger.errorWithException("Error setting ZoomFI field", e);
            }
        }
    }
}
