// Stand-in for the platform's collection of a multi-language value: one row per language, the text under "name".
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
