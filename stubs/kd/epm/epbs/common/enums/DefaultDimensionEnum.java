// Replacement for the base module's default dimension enum: the system dimensions every new model gets.
package kd.epm.epbs.common.enums;

import kd.epm.epbs.common.enums.model.DimTypeEnum;

public enum DefaultDimensionEnum {
    Entity("组织", "Entity", "E", DimTypeEnum.Entity),
    Account("科目", "Account", "A", DimTypeEnum.Account),
    Year("财年", "Year", "Y", DimTypeEnum.Year),
    Period("期间", "Period", "P", DimTypeEnum.Period),
    Scenario("情景", "Scenario", "S", DimTypeEnum.Scenario),
    Currency("币种", "Currency", "C", DimTypeEnum.Currency);

    private final String name;
    private final String number;
    private final String shortNumber;
    private final DimTypeEnum type;

    DefaultDimensionEnum(String name, String number, String shortNumber, DimTypeEnum type) {
        this.name = name;
        this.number = number;
        this.shortNumber = shortNumber;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public DimTypeEnum getType() {
        return type;
    }
}
