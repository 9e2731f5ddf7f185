package com.melrerel.internal.api;

import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.command.CommandRegistry;

/**
 * Registers each command class under a type name. Copy names exactly: case varies between entries,
 * for example the lower-case "statistic" next to "InitDevice".
 */
public class ApiCommandRegistry extends CommandRegistry {
  @Override
  protected void registerCommands() {
    register("InitDevice", InitDevice.class);
    register("Registration", Register.class);
    register("FieldsUpdate", FieldsUpdate.class);
    register("SetAlias", SetAlias.class);
    register("SetPushToken", SetPushToken.class);
    register("PushOptInOut", PushOptInOut.class);
    register("statistic", Statistic.class);
    register("SetCustomStringAttribute", SetCustom.StringAttribute.class);
    register("SetCustomNumericAttribute", SetCustom.NumericAttribute.class);
    register("SetCustomDateAttribute", SetCustom.DateAttribute.class);
    register("SetCustomBooleanAttribute", SetCustom.BooleanAttribute.class);
    register("AddTags", Tags.Add.class);
    register("DeleteTags",Tags.Remove.class);
    register("GetRegions",Regions.class);
  }
}
