<?xml version='1.0' encoding='UTF-8'?>
<?profile version='1.0.0'?>
<profile id='SampleProfile' timestamp='1765000000000'>
  <units size='1'>
    <unit id='sample.product' version='1.0.0'>
      <provides size='1'>
        <provided namespace='org.eclipse.equinox.p2.iu' name='sample.product' version='1.0.0'/>
      </provides>
    </unit>
  </units>
  <iusProperties size='1'>
    <iuProperties id='sample.product' version='1.0.0'>
      <properties size='1'>
        <property name='org.eclipse.equinox.p2.type.root' value='true'/>
      </properties>
    </iuProperties>
  </iusProperties>
</profile>
