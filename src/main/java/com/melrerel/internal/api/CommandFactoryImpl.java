package com.melrerel.internal.api;

import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetDmcUserId;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.command.CommandFactory;

/**
 * Registers each command class under a type name. Copy names exactly: case varies between entries,
 * for example the lower-case "statistic" next to "InitDevice".
 */
public class CommandFactoryImpl extends CommandFactory {
  @Override
  protected void registerCommands() {
    addCommandType("InitDevice", InitDevice.class);
    addCommandType("Registration", Register.class);
    addCommandType("FieldsUpdate", FieldsUpdate.class);
    addCommandType("SetAlias", SetAlias.class);
    addCommandType("SetPushToken", SetPushToken.class);
    addCommandType("PushOptInOut", PushOptInOut.class);
    addCommandType("statistic", Statistic.class);
    addCommandType("SetCustomStringAttribute", SetCustom.StringAttribute.class);
    addCommandType("SetCustomNumericAttribute", SetCustom.NumericAttribute.class);
    addCommandType("SetCustomDateAttribute", SetCustom.DateAttribute.class);
    addCommandType("SetCustomBooleanAttribute", SetCustom.BooleanAttribute.class);
    addCommandType("AddTags", Tags.Add.class);
    addCommandType("DeleteTags",Tags.Remove.class);
    addCommandType("GetRegions",Regions.class);
    addCommandType(GetAlias.NAME, GetAlias.class);
    addCommandType(GetCustomAttributes.NAME, GetCustomAttributes.class);
    addCommandType(SetDmcUserId.NAME, SetDmcUserId.class);
  }
}
