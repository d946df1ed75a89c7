// Replacement for the base module's period member picker part: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model.memberf7;

import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class EpbsPeriodMemberTreeRangeF7 extends AbstractBaseFormPlugin {
}
