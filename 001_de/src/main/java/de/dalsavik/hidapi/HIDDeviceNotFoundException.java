/*
 * An IOException subtype for a HID device that cannot be found, built with or without a detail
 * message.
 */
package de.dalsavik.hidapi;

import java.io.IOException;

public class HIDDeviceNotFoundException extends IOException {
   private static final long serialVersionUID = 4971994054307925953L;

   public HIDDeviceNotFoundException() {
      super();
   }
   
   public HIDDeviceNotFoundException(String message) {
      super(message);
   }
}
