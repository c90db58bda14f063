/*
 * Maps each module name to its ReactModuleInfo for IMUtilPackage, which finds this class by
 * reflection from its own name plus "$$ReactModuleInfoProvider". The keys and class names must
 * match the modules IMUtilPackage registers, or lazy loading cannot pair the info with a module.
 */
package com.tormevex.app.client.modules;

import java.util.HashMap;
import java.util.Map;

public class IMUtilPackage$$ReactModuleInfoProvider implements com.facebook.react.module.model.ReactModuleInfoProvider {
		@Override
		public java.util.Map<String, com.facebook.react.module.model.ReactModuleInfo> getReactModuleInfos() {
				final Map<String, com.facebook.react.module.model.ReactModuleInfo> reactModuleInfoMap = new HashMap<>();
				reactModuleInfoMap.put(
						"MediaModule",
						new com.facebook.react.module.model.ReactModuleInfo(
								"MediaModule",
								"com.tormevex.app.client.modules.MediaModule",
								false,
								false,
								true,
								false,
								false)
				);
				reactModuleInfoMap.put(
						"RecorderModule",
						new com.facebook.react.module.model.ReactModuleInfo(
								"RecorderModule",
								"com.tormevex.app.client.modules.RecorderModule",
								false,
								false,
								true,
								false,
								false)
				);
				return reactModuleInfoMap;
		}
}
