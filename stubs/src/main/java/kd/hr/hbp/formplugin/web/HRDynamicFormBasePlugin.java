// Stand-in for the HR platform's dynamic form plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
